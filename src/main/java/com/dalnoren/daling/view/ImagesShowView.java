/*
 * Shows a list of picked media files in a grid and routes user actions on it. init inflates the
 * layout, installs a three-column GridLayoutManager and an ImageShowAdapter, and subscribes to the
 * adapter's callbacks. Delete and add taps are forwarded to the registered OnDelOrAddListener,
 * while a tap on an item opens a PictureSelector preview chosen by media type. All list data lives
 * in the adapter, and the setters here delegate to it.
 */
package com.dalnoren.daling.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnoren.daling.R;
import com.dalnoren.daling.adapter.ImageShowAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class ImagesShowView extends RelativeLayout {
    private Context mContext;
    private View mView;
    private ImageShowAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private OnDelOrAddListener mOnDelOrAddListener;

    public ImagesShowView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ImagesShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ImagesShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_images_show, this);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.rv_images_show);
        final GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ImageShowAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);
        // The preview calls cast mContext to Activity, so this view must be created with an
        // Activity context or a tap throws ClassCastException.
        mAdapter.setOnClickOrDelAddListener(new ImageShowAdapter.OnClickOrDelAddListener() {
            @Override
            public void onDelItem(int position) {
                onDelClick(position);
            }

            @Override
            public void onAddImage() {
                onAddClick();
            }

            @Override
            public void onClickItem(int position) {
                // Nothing is previewed while the list is empty.
                if (mAdapter.getList().size() > 0) {
                    LocalMedia media = mAdapter.getList().get(position);
                    int mimeType = media.getPictureType();
                    // An image item opens a gallery over the whole list starting at position.
                    // Video and audio open a single player by path, and any other type does
                    // nothing.
                    switch (PictureMimeType.pictureToVideo(mimeType)) {
                        case PictureConfig.TYPE_IMAGE:
                            // 预览图片 可直接保存所有模式
                            PictureSelector.create((Activity) mContext)
                                    .externalPicturePreview(position, mAdapter.getList());
                            break;
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频 可直接保存所有模式
                            PictureSelector.create((Activity) mContext)
                                    .externalPictureVideo(media.getPath());
                            break;
                        case PictureConfig.TYPE_AUDIO:
                            // 预览音频 可直接保存所有模式
                            PictureSelector.create((Activity) mContext)
                                    .externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });
    }

    public void setList(ArrayList<LocalMedia> list) {
        mAdapter.setList(list);
    }

    public void setSpanCount(int count) {
        // A fresh layout manager replaces the old one, and the adapter receives the same count
        // before a full rebind.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, count);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter.setSpanCount(count);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 是否显示加号
     *
     * @param isShowAdd 是否显示
     */
    public void setShowAddImage(boolean isShowAdd) {
        mAdapter.setShowAddImage(isShowAdd);
    }

    /**
     * 是否显示及其最大张数
     *
     * @param isShowAdd 是否显示
     * @param maxSize   最大张数
     */
    public void setShowAddImage(boolean isShowAdd, int maxSize) {
        mAdapter.setShowAddImage(isShowAdd, maxSize);
    }

    /**
     * 加载图片
     *
     * @param list     图片列表
     * @param filesUrl 逗号分隔的上传后文件路径
     */
    public void setList(ArrayList<LocalMedia> list, String filesUrl) {
        // Pairs the i-th comma-separated path with the i-th item, writing into the caller's
        // objects. With "a,b" and two items, each item gets one path. Extra paths are ignored, but
        // fewer paths than items throws ArrayIndexOutOfBoundsException. String.split drops
        // trailing empty pieces, so "a,," yields one path.
        String[] split = filesUrl.split(",");
        for (int i = 0; i < list.size(); i++) {
            list.get(i).uploadReturnFilePath = split[i];
        }
        mAdapter.setList(list);
    }

    /**
     * 设置最大个数，用于上传组件公用
     *
     * @param selectMax 最大个数
     */
    public void setSelectMax(int selectMax) {
        mAdapter.setSelectMax(selectMax);
    }

    public List<LocalMedia> getList() {
        return mAdapter.getList();
    }

    public void setOnDelOrAddListener(OnDelOrAddListener listener) {
        this.mOnDelOrAddListener = listener;
    }

    /**
     * Calls are dropped while no listener is registered.
     */
    public void onDelClick(int position) {
        if (mOnDelOrAddListener != null) {
            mOnDelOrAddListener.onDelClick(position);
        }
    }

    public void onAddClick() {
        if (mOnDelOrAddListener != null) {
            mOnDelOrAddListener.onAddImge();
        }
    }

    /**
     * Receives the adapter's delete and add taps. onAddImge takes no arguments, and the
     * implementer carries out the add itself.
     */
    public interface OnDelOrAddListener {
        void onDelClick(int position);

        void onAddImge();
    }
}
