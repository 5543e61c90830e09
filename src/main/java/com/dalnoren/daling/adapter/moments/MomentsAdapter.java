/*
 * Shows a grid or list of skill offers, each a Map with a thumbnail, title, price and unit,
 * category, content, a gender icon and up to three badges. Each badge shows only when its field is
 * the string "1". The first "acce" entry's "thumbnail" becomes the row image; otherwise a default
 * icon is shown. Tapping a row opens the skill detail screen with that row's "id". The list is
 * held by reference and changed through setList, addList and clearList, each followed by a full
 * redraw.
 */
package com.dalnoren.daling.adapter.moments;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.findskill.SkillDetailActivity;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.GlideApp;

import java.util.ArrayList;
import java.util.Map;

public class MomentsAdapter extends RecyclerView.Adapter<MomentsAdapter.ViewHolder> {

    private Context mContext;
    public ArrayList<Map<String, Object>> mList = new ArrayList<>();
    private RelativeLayout.LayoutParams mImage_lp;

    public MomentsAdapter(Context context) {

        this.mContext = context;
        // The thumbnail is a square 38/120 of the screen width, for example 1080 * 38 / 120 = 342
        // px. Multiplying before dividing keeps integer precision. It is centred vertically in the
        // row.
        mImage_lp = new RelativeLayout.LayoutParams(Global.screenWidth * 38 / 120, Global.screenWidth * 38 / 120);
        mImage_lp.addRule(RelativeLayout.CENTER_VERTICAL);

    }

    public void setList(ArrayList<Map<String, Object>> list) {

        this.mList = list;
        notifyDataSetChanged();
    }

    public void addList(ArrayList<Map<String, Object>> list) {

        this.mList.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<Map<String, Object>> getList() {

        return this.mList;
    }

    public void clearList() {
        if (mList != null && mList.size() > 0) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public MomentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_skill_recomd_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Map dataMap = mList.get(position);

        // Applied on every bind as well as in the holder constructor.
        holder.mImageThumb.setLayoutParams(mImage_lp);

        ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) dataMap.get("acce");
        // Only the first attachment is shown, even when there are several.
        if (list != null && list.size() >= 1) {
            GlideApp.with(mContext).load(list.get(0).get("thumbnail")).error(R.mipmap.pic_default_icon).placeholder(R.mipmap.pic_default_icon).into(holder.mImageThumb);
        } else {
            // Clearing cancels any Glide load still pending for this recycled view, so an earlier
            // row's image cannot arrive after the default icon is set.
            GlideApp.with(mContext).clear(holder.mImageThumb);
            holder.mImageThumb.setImageResource(R.mipmap.pic_default_icon);
        }

        holder.mTxtTitle.setText("" + dataMap.get("title"));
        // For price "50" and Unitname "hour", the texts become "￥50" and "/hour". A missing value
        // shows as "null".
        holder.mTxtPrice.setText("￥" + dataMap.get("price"));
        holder.mTxtDanWei.setText("/" + dataMap.get("Unitname"));
        holder.mTxtCategory.setText("" + dataMap.get("Servename"));
        holder.mTxtContent.setText("" + dataMap.get("content"));


        String gender = (String) dataMap.get("gender");
        // Only "1" picks the male icon. A missing, empty or other value shows the female icon.
        if (!TextUtils.isEmpty(gender) && gender.equals("1")) {
            holder.mImageGender.setImageResource(R.mipmap.pic_male_icon);
        } else {
            holder.mImageGender.setImageResource(R.mipmap.pic_female_icon);
        }


        String authreal = (String) dataMap.get("authreal"); //真实姓名认证（1：是）
        // GONE rather than INVISIBLE, so a hidden badge takes no room in the layout.
        if (!TextUtils.isEmpty(authreal) && authreal.equals("1")) {
            holder.mImageRealNameAuth.setVisibility(View.VISIBLE);
        } else {
            holder.mImageRealNameAuth.setVisibility(View.GONE);
        }

        String ident = (String) dataMap.get("ident"); //真实身份认证（1：是）
        if (!TextUtils.isEmpty(ident) && ident.equals("1")) {
            holder.mImageIdentityAuth.setVisibility(View.VISIBLE);
        } else {
            holder.mImageIdentityAuth.setVisibility(View.GONE);
        }

        String yajin = (String) dataMap.get("yajin"); //是否带押金（1：是）
        if (!TextUtils.isEmpty(yajin) && yajin.equals("1")) {
            holder.mImageMoneyAuth.setVisibility(View.VISIBLE);
        } else {
            holder.mImageMoneyAuth.setVisibility(View.GONE);
        }

        holder.mRelativeRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, SkillDetailActivity.class);
                // The id is sent as a String, built by concatenation, so a missing id becomes
                // "null".
                intent.putExtra("id", "" + dataMap.get("id"));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {

        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mRelativeRoot;
        public ImageView mImageThumb;
        public ImageView mImageGender;
        public ImageView mImageRealNameAuth;
        public ImageView mImageIdentityAuth;
        public ImageView mImageMoneyAuth;
        public TextView mTxtTitle;
        public TextView mTxtPrice;
        public TextView mTxtDanWei;
        public TextView mTxtCategory;
        public TextView mTxtContent;


        public ViewHolder(View itemView) {
            super(itemView);
            mImageThumb = itemView.findViewById(R.id.image_sill_item_thumb);
            mImageGender = itemView.findViewById(R.id.image_skill_item_gender);
            mImageRealNameAuth = itemView.findViewById(R.id.image_skill_item_realname_auth);
            mImageIdentityAuth = itemView.findViewById(R.id.image_skill_item_identity_auth);
            mImageMoneyAuth = itemView.findViewById(R.id.image_skill_item_money_auth);
            mTxtTitle = itemView.findViewById(R.id.tv_skill_item_title);
            mTxtPrice = itemView.findViewById(R.id.tv_skill_item_price);
            mTxtCategory = itemView.findViewById(R.id.tv_skill_item_category);
            mTxtContent = itemView.findViewById(R.id.tv_skill_item_content);
            mTxtDanWei = itemView.findViewById(R.id.tv_skill_item_danwei);
            mRelativeRoot = itemView.findViewById(R.id.relative_skill_recomd_item_root);
            // Uses the same shared params object set up in the adapter constructor.
            mImageThumb.setLayoutParams(mImage_lp);

        }
    }
}
