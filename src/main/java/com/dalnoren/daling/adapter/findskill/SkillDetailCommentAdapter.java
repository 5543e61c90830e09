/*
 * Shows a list of comment rows, each backed by a string-keyed Map, with an avatar, name, time,
 * star score, text, a thumbnail strip, a like count and an optional reply line. On bind, the
 * adapter reads each row's map in place. Tapping the like count calls setzan. On success, setzan
 * writes the returned "zans" and "is_zans" back into that row's map and posts a "changed" payload,
 * and the payload-aware bind then refreshes only the like view. Tapping the avatar opens a user
 * screen with the row's "userid", and tapping a thumbnail opens an image browser at that index.
 */
package com.dalnoren.daling.adapter.findskill;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.UserInfoMainActivity;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.BrowseImagesUtils;
import com.dalnoren.daling.utils.GlideApp;
import com.dalnoren.daling.utils.GlideCircleTransform;
import com.dalnoren.daling.view.EvaluateStars;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkillDetailCommentAdapter extends RecyclerView.Adapter<SkillDetailCommentAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Backing list of comment rows. setList replaces it with the caller's own list, and setzan
     * edits its maps in place, so whoever holds the returned list sees the same data.
     */
    public ArrayList<Map<String, Object>> mList = new ArrayList<>();
    /**
     * One avatar layout shared by every holder: a square one tenth of the screen width, for
     * example 108 by 108 px on a 1080 px wide screen.
     */
    private RelativeLayout.LayoutParams mImage_lp;

    public SkillDetailCommentAdapter(Context context) {

        this.mContext = context;
        mImage_lp = new RelativeLayout.LayoutParams(Global.screenWidth / 10, Global.screenWidth / 10);

    }

    /**
     * Keeps the given reference rather than a copy. A null list makes the next getItemCount call
     * throw.
     */
    public void setList(ArrayList<Map<String, Object>> list) {

        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list and redraws every row, not only the new ones.
     */
    public void addList(ArrayList<Map<String, Object>> list) {

        this.mList.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<Map<String, Object>> getList() {

        return this.mList;
    }

    /**
     * Notifies only when rows were actually removed. A null or already empty list is left alone.
     */
    public void clearList() {
        if (mList != null && mList.size() > 0) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public SkillDetailCommentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_skill_detail_comment_item, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * With no payload, this does a full bind. With any payload, it only redraws the like count,
     * its colour and its icon from the row's current map, and leaves the avatar, stars and
     * thumbnails as they are.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {

        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder == null) {
                return;
            } else {
                TextView txt_zan = holder.getView(R.id.tv_skill_detail_comment_item_zan);
                txt_zan.setText((String) mList.get(position).get("zans"));

                Drawable top;
                // Only the exact string "1" counts as liked, giving the blue colour and the filled
                // icon. Null or any other value shows the unliked state.
                if (TextUtils.equals((String) mList.get(position).get("is_zans"), "1")) {
                    top = ContextCompat.getDrawable(mContext, R.mipmap.pic_zan_icon);
                    txt_zan.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_blue_1));
                } else {
                    top = ContextCompat.getDrawable(mContext, R.mipmap.pic_un_zan_icon);
                    txt_zan.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_2));
                }
                // setCompoundDrawables draws a drawable only if its bounds are already set, so
                // they are taken from its minimum size here.
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                txt_zan.setCompoundDrawables(top, null, null, null);

            }
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Captured by the click listeners below, so they read this row's map at the time of the
        // click.
        final Map dataMap = mList.get(position);
        // String concatenation turns a missing value into the text "null" instead of a null
        // reference. If the load fails, the default avatar icon is shown through error().
        String avatar = "" + dataMap.get("avatar");
        GlideApp.with(mContext).load(avatar).error(R.mipmap.pic_default_avatar_icon).placeholder(R.mipmap.pic_default_avatar_icon).transform(new GlideCircleTransform(mContext)).into(holder.mImageAvatar);
        holder.mImageAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, UserInfoMainActivity.class);
                // The user id is passed as a String extra, built the same way, so a missing
                // "userid" becomes "null".
                intent.putExtra("id", "" + dataMap.get("userid"));
                mContext.startActivity(intent);
            }
        });

        holder.mTxtName.setText("" + dataMap.get("nickname"));
        holder.mTxtTime.setText("" + dataMap.get("addtime"));
        //星星评价
        holder.mEvaluateStars.setStarSize(14);
        // Unfilled stars are light grey and filled stars are yellow. Clicks are turned off because
        // the stars here only display a score.
        holder.mEvaluateStars.setStarsColors(Color.rgb(0xCC, 0xCC, 0xCC), Color.rgb(0xFA, 0xC3, 0x00));
        holder.mEvaluateStars.setStarsMiddleMargins(Global.dipTopx(mContext, 3));
        holder.mEvaluateStars.setStarIsCanClick(false);

        // A numeric string such as "3.5" shows three and a half stars. A missing or empty score
        // shows 5. A non-numeric string throws NumberFormatException from parseFloat.
        String score = (String) dataMap.get("score");
        if (!TextUtils.isEmpty(score)){
            float stars = Float.parseFloat(score);
            holder.mEvaluateStars.setStars(stars);
        }else {
            holder.mEvaluateStars.setStars(5);
        }
        holder.mTxtCommentContent.setText((String) dataMap.get("content"));
        holder.mTxtZan.setText((String) dataMap.get("zans"));

        Drawable top;
        if (TextUtils.equals((String) dataMap.get("is_zans"), "1")) {
            top = ContextCompat.getDrawable(mContext, R.mipmap.pic_zan_icon);
            holder.mTxtZan.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_blue_1));
        } else {
            top = ContextCompat.getDrawable(mContext, R.mipmap.pic_un_zan_icon);
            holder.mTxtZan.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_2));
        }
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        holder.mTxtZan.setCompoundDrawables(top, null, null, null);
        // The position is captured at bind time and later used by setzan to index mList.
        holder.mTxtZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setzan((String) dataMap.get("id"), position);
            }
        });

        // Each image entry is a map whose "thumbnail" value is loaded into the strip. Without
        // entries, the strip is hidden with GONE so it takes no space.
        ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) dataMap.get("images");
        if (list != null && list.size() > 0) {
            holder.mLinearThumbs.setVisibility(View.VISIBLE);
            setCommentThumbs(list, holder.mLinearThumbs);
        } else {
            holder.mLinearThumbs.setVisibility(View.GONE);
        }

        // The reply line appears only when a "reply" map exists and both its nickname and its
        // content are non-empty.
        Map<String, Object> reply = (Map<String, Object>) dataMap.get("reply");
        if (reply == null) {
            holder.mTxtReplyComment.setVisibility(View.GONE);
        } else {
            holder.mTxtReplyComment.setVisibility(View.VISIBLE);

            String nickname = (String) reply.get("nickname");
            String content = (String) reply.get("content");
            if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(content)) {
                holder.mTxtReplyComment.setVisibility(View.GONE);
                return;
            } else {
                SpannableString comment;
                comment = new SpannableString(nickname + ": " + content);
                // The coloured span covers the nickname plus the colon. For "Ann" and "hi", the
                // text is "Ann: hi" and the span runs from 0 to 4, which covers "Ann:".
                comment.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.text_color_1)), 0, nickname.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.mTxtReplyComment.setText(comment);
            }
        }

        holder.mRelativeRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.getView(R.id.tv_skill_detail_comment_item_zan);
    }

    @Override
    public int getItemCount() {

        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Lazily filled cache of child views by id, used by getView so that repeated lookups skip
         * findViewById.
         */
        private SparseArray<View> views = new SparseArray<>();

        private RelativeLayout mRelativeRoot;
        public ImageView mImageAvatar;
        public TextView mTxtName;
        public TextView mTxtTime;
        public EvaluateStars mEvaluateStars;
        public TextView mTxtCommentContent;
        private LinearLayout mLinearThumbs;
        public TextView mTxtZan;
        public TextView mTxtReplyComment;

        public ViewHolder(View itemView) {
            super(itemView);
            mTxtName = itemView.findViewById(R.id.tv_skill_detail_comment_item_name);
            mTxtTime = itemView.findViewById(R.id.tv_skill_detail_comment_item_time);
            mTxtCommentContent = itemView.findViewById(R.id.tv_skill_detail_comment_item_content);
            mTxtZan = itemView.findViewById(R.id.tv_skill_detail_comment_item_zan);
            mTxtReplyComment = itemView.findViewById(R.id.tv_skill_detail_comment_item_reply_comment); //回复他人
            mImageAvatar = itemView.findViewById(R.id.image_a_friend_list_item_avatar);
            mRelativeRoot = itemView.findViewById(R.id.relative_skill_detail_comment_item_root);
            mEvaluateStars = itemView.findViewById(R.id.tv_skill_detail_comment_item_evaluate_grade);
            mLinearThumbs = itemView.findViewById(R.id.linear_skill_detail_comment_item_thumbs);
            // Every holder gets the same shared avatar size.
            mImageAvatar.setLayoutParams(mImage_lp);

        }

        @SuppressWarnings("unchecked")
        public <T extends View> T getView(int id) {

            View v = views.get(id);
            if (v == null) {
                v = itemView.findViewById(id);
                views.put(id, v);
            }
            return (T) v;
        }
    }

    /**
     * Rebuilds the whole strip on each bind, because a recycled row may still hold images from
     * another comment. Each image is a square a quarter of the screen wide (270 px on a 1080 px
     * screen), with a 5 dp gap before every image except the first.
     */
    private void setCommentThumbs(ArrayList<Map<String, String>> list, LinearLayout linearThumbs) {

        linearThumbs.removeAllViews();
        int margin = Global.dipTopx(mContext, 5);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Global.screenWidth / 4, Global.screenWidth / 4);
        for (int i = 0; i < list.size(); i++) {
            ImageView imageview = new ImageView(mContext);
            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (i == 0) {
                lp.leftMargin = 0;
            } else {
                lp.leftMargin = margin;
            }
            // The params object is changed on every pass, so each ImageView gets its own copy.
            // Otherwise all images would share the margin from the last pass.
            imageview.setLayoutParams(new LinearLayout.LayoutParams(lp));
            GlideApp.with(mContext).load(list.get(i).get("thumbnail")).error(R.mipmap.pic_default_icon).placeholder(R.mipmap.pic_default_icon).into(imageview);
            final int finalI = i;
            // Opens the browser with the full image list, starting at the tapped index.
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //显示大图
                    BrowseImagesUtils.browseImages(mContext, list, finalI);

                }
            });
            linearThumbs.addView(imageview);
        }
    }

    /**
     * Sends the like request for one comment. The request parameters are the content id and a
     * typeid of "1". The list is updated only in the success callback.
     */
    public void setzan(String contentid, final int position) {

        HashMap<String, String> map = new HashMap<>();
        map.put("typeid", "1");
        map.put("contentid", contentid);
        //  点赞的type：1-评论
        MyBasePresenter.getInstance(mContext).progressShow(false, mContext.getResources().getString(R.string.loading)).addRequestParams(map).setZan(new BaseListener() {

            @Override
            public void onSuccess(BaseDataBean bean) {

                // The response is read as a string map. Its values replace the row's "zans" and
                // "is_zans", which the payload bind then reads.
                Map<String, String> result = (Map<String, String>) bean.response;
                String is_zans = result.get("is_zans");
                String zans = result.get("zans");
                mList.get(position).put("zans", zans);
                mList.get(position).put("is_zans", is_zans);
                // The notified index is position + 2, not position. The non-empty payload sends
                // the rebind down the partial path.
                notifyItemChanged(position + 2, "changed");
            }

            // On failure or error, nothing is changed, so the row keeps its previous like state.
            @Override
            public void onFailure(BaseDataBean bean) {

            }

            @Override
            public void onError(String errorStr) {

            }
        });
    }
}
