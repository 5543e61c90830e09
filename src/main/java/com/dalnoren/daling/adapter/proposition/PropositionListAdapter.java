/*
 * Shows proposition summaries in a RecyclerView and opens a detail screen when a row is tapped.
 * Callers replace the rows with setList, append pages with addList, or empty them with clearList.
 * onBindViewHolder reads each row's map by key and fills in the avatar, name, distance, title,
 * content, price and an optional days-left line. Every ViewHolder applies the single avatar layout
 * object built in the constructor.
 */
package com.dalnoren.daling.adapter.proposition;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.proposition.PropositionDetailActivity;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.GlideApp;
import com.dalnoren.daling.utils.GlideCircleTransform;

import java.util.ArrayList;
import java.util.Map;

public class PropositionListAdapter extends RecyclerView.Adapter<PropositionListAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Public and also returned by getList; changes made through either reference only show up
     * after a matching notify call.
     */
    public ArrayList<Map<String, Object>> mList = new ArrayList<>();
    private RelativeLayout.LayoutParams mImage_lp = null;

    public PropositionListAdapter(Context context) {
        this.mContext = context;
        // Square avatar one twelfth of the screen width, e.g. 60 px on a 720 px wide screen. It is
        // built once and assigned to every holder's avatar.
        mImage_lp = new RelativeLayout.LayoutParams(Global.screenWidth / 12, Global.screenWidth / 12);
        mImage_lp.addRule(RelativeLayout.CENTER_VERTICAL);
    }

    public void setList(ArrayList<Map<String, Object>> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    public void addList(ArrayList<Map<String, Object>> list) {
        mList.addAll(list);
        // The new rows start at the old size: 10 rows plus 5 appended gives size 15, so the
        // inserted range starts at 15 - 5 = 10 with a count of 5.
        notifyItemRangeInserted(mList.size() - list.size(), list.size());
    }

    public ArrayList<Map<String, Object>> getList() {
        return mList;
    }

    public void clearList() {
        // Notifies only when there was something to remove, so clearing an empty list causes no
        // redraw.
        if (mList != null && mList.size() > 0) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_proposition_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Map<String, Object> data = mList.get(position);
        // Loads the avatar URL with a circular transform; the default avatar shows while loading
        // and when loading fails.
        GlideApp.with(mContext).load((String) data.get("avatar"))
                .error(R.mipmap.pic_default_avatar_icon).placeholder(R.mipmap.pic_default_avatar_icon)
                .transform(new GlideCircleTransform(mContext)).into(holder.mImageAvatar);
        // Concatenating with "" turns a missing key into the text "null" instead of throwing.
        holder.mTxtName.setText("" + data.get("nickname"));
        holder.mTxtDistance.setText("" + data.get("juli"));
        holder.mTxtTitle.setText("" + data.get("title"));
        holder.mTxtContent.setText("" + data.get("content"));
        holder.mTxtPrice.setText(data.get("price") + "元");

        // A missing or empty endtime value hides the countdown row.
        String day = data.get("endtime") == null ? "" : "" + data.get("endtime");
        if (TextUtils.isEmpty(day)) {
            holder.mTxtTime.setVisibility(View.GONE);
        } else {
            holder.mTxtTime.setVisibility(View.VISIBLE);
            SpannableString string = new SpannableString("方案确定还剩" + day + "天");
            // The fixed prefix is six characters long, so the highlight starts at index 6 and
            // covers only the day value: for "12" it spans indices 6 to 8.
            string.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.yellow_1)), 6, 6 + day.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.mTxtTime.setText(string);
        }

        holder.mRelativeRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PropositionDetailActivity.class);
                // The id extra is always sent as a String, even when the map holds a number.
                intent.putExtra("id", "" + data.get("id"));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * A non-static inner class, so its constructor can reach the adapter's shared avatar layout
     * params.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageAvatar;
        public TextView mTxtName;
        public TextView mTxtDistance;
        public TextView mTxtTitle;
        public TextView mTxtContent;
        public TextView mTxtPrice;
        public TextView mTxtTime;
        public RelativeLayout mRelativeRoot;

        public ViewHolder(View view) {
            super(view);

            mImageAvatar = view.findViewById(R.id.image_proposition_item_avatar);
            mTxtName = view.findViewById(R.id.tv_skill_item_name);
            mTxtDistance = view.findViewById(R.id.tv_skill_item_distance);
            mTxtTitle = view.findViewById(R.id.tv_proposition_item_title);
            mTxtContent = view.findViewById(R.id.tv_proposition_item_content);
            mTxtPrice = view.findViewById(R.id.tv_proposition_item_price);
            mTxtTime = view.findViewById(R.id.tv_proposition_item_time);
            mRelativeRoot = view.findViewById(R.id.relative_skill_recomd_item_root);

            mImageAvatar.setLayoutParams(mImage_lp);
        }
    }
}
