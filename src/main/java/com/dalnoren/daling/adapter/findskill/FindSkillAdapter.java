/*
 * Feeds a RecyclerView with skill entries, one map per row. The owner replaces the data with
 * setList, appends pages with addList and empties it with clearList. onBindViewHolder fills each
 * row with a thumbnail from the first "acce" attachment, the title, price, unit and service name,
 * and content whose emoji FaceConversionUtil turns into spans. It also sets a gender icon and
 * shows three badges only for the value "1". A tap opens SkillDetailActivity with the row's "id".
 */
package com.dalnoren.daling.adapter.findskill;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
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
import com.dalnoren.daling.emoji.FaceConversionUtil;
import com.dalnoren.daling.utils.GlideApp;

import java.util.ArrayList;
import java.util.Map;

public class FindSkillAdapter extends RecyclerView.Adapter<FindSkillAdapter.ViewHolder> {

    private Context mContext;
    private RelativeLayout.LayoutParams mImage_lp;

    /**
     * Public and returned by getList; changes made to it from outside show only after a notify
     * call.
     */
    public ArrayList<Map<String, Object>> mList = new ArrayList<>();
    private FaceConversionUtil faceConversionUtil;


    public void setList(ArrayList<Map<String, Object>> list) {
        // Keeps the caller's list itself, not a copy, so later addList and clearList calls change
        // that same list.
        this.mList = list;
        notifyDataSetChanged();
    }

    //追加
    public void addList(ArrayList<Map<String, Object>> list) {
        // Appends to the list last given by setList, or to the initial empty one.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    //获取list
    public ArrayList<Map<String, Object>> getList() {
        return mList;
    }

    public void clearList(){
        // Skips the refresh when there is nothing to remove.
        if (mList != null && mList.size() > 0){
            mList.clear();
            notifyDataSetChanged();
        }
    }

    public FindSkillAdapter(Context context) {
        this.mContext = context;
        faceConversionUtil = FaceConversionUtil.getInstace();
        // Multiplying before dividing keeps the size. For a width of 1080, 1080*38 is 41040 and
        // 41040/120 is 342 px square, while 38/120 alone would be 0 in integer division.
        mImage_lp = new RelativeLayout.LayoutParams(Global.screenWidth*38/120, Global.screenWidth*38/120);
        mImage_lp.addRule(RelativeLayout.CENTER_VERTICAL);


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_skill_recomd_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

         final Map dataMap = mList.get(position);

        // Also set in the ViewHolder constructor; the same params object serves every row.
        holder.mImageThumb.setLayoutParams(mImage_lp);
        ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>)dataMap.get("acce");
        // Only the first attachment's "thumbnail" is loaded, and both the error and the
        // placeholder fall back to the default icon.
        if (list != null && list.size() >= 1){
            GlideApp.with(mContext)
                    .load(list.get(0).get("thumbnail"))
                    .error(R.mipmap.pic_default_icon)
                    .placeholder(R.mipmap.pic_default_icon)
                    .into(holder.mImageThumb);
        } else {
            // Clearing cancels any load still pending for this reused ImageView, so an earlier
            // row's image cannot land after the default icon is set.
            GlideApp.with(mContext).clear(holder.mImageThumb);
            holder.mImageThumb.setImageResource(R.mipmap.pic_default_icon);
        }

        holder.mTxtTitle.setText(""+dataMap.get("title"));
        // Values are joined with strings, so a missing key shows as "null", for example "￥null".
        holder.mTxtPrice.setText("￥" + dataMap.get("price"));
        holder.mTxtDanWei.setText("/" + dataMap.get("Unitname"));
        holder.mTxtCategory.setText("" + dataMap.get("Servename"));
        // Emoji codes in "content" become image spans; the value must be a String or the cast
        // throws.
        SpannableString spannableString = faceConversionUtil.getExpressionString(mContext, (String)dataMap.get("content"));
        holder.mTxtContent.setText(spannableString);
        String genderStr = (String)dataMap.get("gender");
        // Only "1" selects the male icon; null, empty or any other value gives the female icon.
        if (!TextUtils.isEmpty(genderStr) && genderStr.equals("1")){//男
            holder.mImageGender.setImageResource(R.mipmap.pic_male_icon);
        }else{//女
            holder.mImageGender.setImageResource(R.mipmap.pic_female_icon);
        }

        // Each badge is set to VISIBLE or GONE in both branches, so a recycled row never keeps the
        // badges of its last entry.
        String authReal = (String)dataMap.get("authreal");
        if (!TextUtils.isEmpty(authReal) && authReal.equals("1")){
            holder.mImageRealNameAuth.setVisibility(View.VISIBLE);
        }else{
            holder.mImageRealNameAuth.setVisibility(View.GONE);
        }

        String ident = (String)dataMap.get("ident");
        if (!TextUtils.isEmpty(ident) && ident.equals("1")){
            holder.mImageIdentityAuth.setVisibility(View.VISIBLE);
        }else{
            holder.mImageIdentityAuth.setVisibility(View.GONE);
        }

        String yajin = (String)dataMap.get("yajin");
        if (!TextUtils.isEmpty(yajin) && yajin.equals("1")){
            holder.mImageMoneyAuth.setVisibility(View.VISIBLE);
        }else{
            holder.mImageMoneyAuth.setVisibility(View.GONE);
        }

        holder.mRelativeRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SkillDetailActivity.class);
                // The id is sent as a String even when the map holds another type.
                intent.putExtra("id", ""+dataMap.get("id"));
                mContext.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Non-static so that its constructor can use the adapter's mImage_lp.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImageThumb;
        public ImageView mImageGender;//性别
        public ImageView mImageRealNameAuth;//实名认证
        public ImageView mImageIdentityAuth;//身份认证
        public ImageView mImageMoneyAuth;//押金认证
        public TextView mTxtTitle;
        public TextView mTxtPrice;
        public TextView mTxtCategory;
        public TextView mTxtContent;
        public TextView mTxtDanWei;
        private RelativeLayout mRelativeRoot;

        public ViewHolder(View view) {
            super(view);
            mImageThumb = view.findViewById(R.id.image_sill_item_thumb);
            mImageGender = view.findViewById(R.id.image_skill_item_gender);
            mImageRealNameAuth = view.findViewById(R.id.image_skill_item_realname_auth);
            mImageIdentityAuth = view.findViewById(R.id.image_skill_item_identity_auth);
            mImageMoneyAuth = view.findViewById(R.id.image_skill_item_money_auth);
            mTxtTitle = view.findViewById(R.id.tv_skill_item_title);
            mTxtPrice = view.findViewById(R.id.tv_skill_item_price);
            mTxtCategory = view.findViewById(R.id.tv_skill_item_category);
            mTxtContent = view.findViewById(R.id.tv_skill_item_content);
            mTxtDanWei = view.findViewById(R.id.tv_skill_item_danwei);
            mRelativeRoot = view.findViewById(R.id.relative_skill_recomd_item_root);

            mImageThumb.setLayoutParams(mImage_lp);
        }
    }
}
