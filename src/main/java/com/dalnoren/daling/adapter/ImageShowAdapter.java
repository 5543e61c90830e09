package com.dalnoren.daling.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalnoren.daling.R;
import com.dalnoren.daling.data.Global;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of chosen images or videos, each with a delete button, and (when shown) an add cell
 * after them while fewer than the maximum are chosen. Cells are square and built in code. A
 * delete removes the item from the list that was set.
 */
public class ImageShowAdapter extends RecyclerView.Adapter<ImageShowAdapter.ViewHolder> {
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_ADD = 1;

    private Context mContext;
    private ArrayList<LocalMedia> mList = new ArrayList<>();
    private boolean isShowAdd = false;
    private int mAddImageId = R.mipmap.pic_skill_add_grey_icon;
    private int mSelectMax = 9;
    private OnClickOrDelAddListener onClickOrDelAddListener;

    public ImageShowAdapter(Context context) {
        this.mContext = context;
    }

    public void setList(ArrayList<LocalMedia> list) {
        mList = list == null ? new ArrayList<LocalMedia>() : list;
        notifyDataSetChanged();
    }

    public List<LocalMedia> getList() {
        return mList;
    }

    /**
     * The grid's column count. Cells take the width the grid gives them, so nothing changes here.
     */
    public void setSpanCount(int spanCount) {
    }

    public void setShowAddImage(boolean isShowAdd) {
        this.isShowAdd = isShowAdd;
        notifyDataSetChanged();
    }

    /**
     * @param addImageId 加号格子的图片
     */
    public void setShowAddImage(boolean isShowAdd, int addImageId) {
        this.mAddImageId = addImageId;
        setShowAddImage(isShowAdd);
    }

    public void setSelectMax(int selectMax) {
        this.mSelectMax = selectMax;
        notifyDataSetChanged();
    }

    public void setOnClickOrDelAddListener(OnClickOrDelAddListener onClickOrDelAddListener) {
        this.onClickOrDelAddListener = onClickOrDelAddListener;
    }

    @Override
    public int getItemCount() {
        return mList.size() + (isShowAdd && mList.size() < mSelectMax ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mList.size() ? TYPE_IMAGE : TYPE_ADD;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(mContext) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = Global.dipTopx(mContext, 4);
        cell.setPadding(padding, padding, padding, padding);

        ViewHolder holder = new ViewHolder(cell);
        holder.mImage = new ImageView(mContext);
        holder.mImage.setScaleType(viewType == TYPE_ADD ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        cell.addView(holder.mImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (viewType == TYPE_IMAGE) {
            holder.mImageDel = new ImageView(mContext);
            holder.mImageDel.setImageResource(R.mipmap.pic_skill_del_red_icon);
            int delSize = Global.dipTopx(mContext, 20);
            cell.addView(holder.mImageDel, new FrameLayout.LayoutParams(delSize, delSize, Gravity.TOP | Gravity.END));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.mImage.setImageResource(mAddImageId);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickOrDelAddListener != null) {
                        onClickOrDelAddListener.onAddImage();
                    }
                }
            });
            return;
        }
        LocalMedia media = mList.get(position);
        // 压缩图优先，其次裁剪图，最后原图
        String path = media.getPath();
        if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
            path = media.getCompressPath();
        } else if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
            path = media.getCutPath();
        }
        Glide.with(mContext).load(path).into(holder.mImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && onClickOrDelAddListener != null) {
                    onClickOrDelAddListener.onClickItem(pos);
                }
            }
        });
        holder.mImageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION || pos >= mList.size()) {
                    return;
                }
                mList.remove(pos);
                notifyDataSetChanged();
                if (onClickOrDelAddListener != null) {
                    onClickOrDelAddListener.onDelItem(pos);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        ImageView mImageDel;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnClickOrDelAddListener {
        void onDelItem(int position);

        void onAddImage();

        void onClickItem(int position);
    }
}
