/*
 * Feeds a RecyclerView with category cards. Each map gives a "thumb" image, a "title" and a
 * "subtitle", and a tap opens SkillCategoryListActivity with the card's "title" and its "id" as
 * "categoryid". setList swaps the data, addList grows it and clearList empties it, and each
 * refreshes the view when the data changes. The constructor makes one LayoutParams, a tenth of the
 * screen width on each side, which every thumbnail gets as its holder is created.
 */
package com.dalnoren.daling.adapter.findskill;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.findskill.SkillCategoryListActivity;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.GlideApp;

import java.util.ArrayList;
import java.util.Map;

public class SkillCategoryItemAdapter extends RecyclerView.Adapter<SkillCategoryItemAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Applied only in the ViewHolder constructor, not on bind, and all thumbnails share this one
     * object.
     */
    public RelativeLayout.LayoutParams mImage_lp;

    public ArrayList<Map<String, String>> mList = new ArrayList<>();


    public void setList(ArrayList<Map<String, String>> list) {
        // The adapter keeps the given list, not a copy, so addList and clearList change the
        // caller's list.
        this.mList = list;
        notifyDataSetChanged();
    }

    //追加
    public void addList(ArrayList<Map<String, String>> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    //获取list
    public ArrayList<Map<String, String>> getList() {
        return mList;
    }

    public void clearList(){
        // Nothing is refreshed when the list is already empty.
        if (mList != null && mList.size() > 0){
            mList.clear();
            notifyDataSetChanged();
        }
    }

    public SkillCategoryItemAdapter(Context context) {
        this.mContext = context;
        // Integer division: a width of 720 gives a 72 by 72 square. Unlike CategoryItemAdapter, no
        // centring rule is added.
        mImage_lp = new RelativeLayout.LayoutParams(Global.screenWidth / 10, Global.screenWidth / 10);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_skill_category_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Map<String, String> dataMap = mList.get(position);

        // Joining with "" turns a missing "thumb" into the text "null"; when the load fails, the
        // error icon shows.
        GlideApp.with(mContext)
                .load("" + dataMap.get("thumb"))
                .error(R.mipmap.pic_default_icon)
                .placeholder(R.mipmap.pic_default_icon)
                .into(holder.mImageThumb);

        // The values must be Strings. setText(null) shows empty text.
        holder.mTxtTitle.setText(dataMap.get("title"));
        holder.mTxtContent.setText(dataMap.get("subtitle"));

        holder.mRelativeRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SkillCategoryListActivity.class);
                // dataMap is final, so the listener keeps this row's map; the extras go in as
                // Strings, or as null when a key is missing.
                intent.putExtra("title", dataMap.get("title"));
                intent.putExtra("categoryid", dataMap.get("id"));
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Non-static so that it can read the adapter's mImage_lp.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImageThumb;
        public TextView mTxtTitle;
        public TextView mTxtContent;
        private RelativeLayout mRelativeRoot;

        public ViewHolder(View view) {
            super(view);
            mTxtTitle = view.findViewById(R.id.tv_skill_category_title);
            mTxtContent = view.findViewById(R.id.tv_skill_category_content);
            mImageThumb = view.findViewById(R.id.image_skill_category);
            mRelativeRoot = view.findViewById(R.id.relative_a_skill_category_item_root);

            mImageThumb.setLayoutParams(mImage_lp);
        }
    }

}
