/*
 * Drives an editable list of helper skill rows, each a map holding "memberid" and "helpers_name".
 * The first row carries the add button and every other row a delete button. In edit mode a row
 * whose memberid is neither empty nor "0" is shown read-only in a TextView, cannot be deleted, and
 * shows a reminder when tapped; every other row is typed into an EditText. Binding records, per
 * position, the view that shows that row's name in mSkillMap. checkoutAllSkill copies the current
 * text of those views back into mList, and add and delete call it before shifting rows so typed
 * text is not lost.
 */
package com.dalnoren.daling.adapter.publish;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.data.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SkillHelperAdapter extends RecyclerView.Adapter<SkillHelperAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<Map<String, String>> mList = new ArrayList<>();
    /**
     * Position to the TextView or EditText currently showing that row's name; cleared whenever
     * rows are added or removed because every later position shifts.
     */
    public LinkedHashMap<Integer, Object> mSkillMap = new LinkedHashMap<>();

    private boolean isEdit = false; //是否为编辑发帖
    public SkillHelperAdapter(Context context){
        this.mContext = context;
    }

    /**
     * Keeps the caller's list as given; add and delete then change that same list in place.
     */
    public void setList(ArrayList<Map<String, String>> list, boolean isEdit){
        this.mList = list;
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }
    public ArrayList<Map<String,String>> getList(){
        return mList;
    }
    @Override
    public SkillHelperAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_skill_helper_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SkillHelperAdapter.ViewHolder holder, final int position) {
        Map<String ,String> map = mList.get(position);
        // memberid may be absent; TextUtils.isEmpty treats null as empty, so such a row counts as
        // editable.
        final String memberid = map.get("memberid");
        String skillName = map.get("helpers_name");
        // Row 0 always shows the add button and never the delete button, so the first row cannot
        // be removed from the list.
        if(position == 0){
            holder.mImageAdd.setVisibility(View.VISIBLE);
            holder.mImageDel.setVisibility(View.GONE);
            if(isEdit && !TextUtils.isEmpty(memberid) && !TextUtils.equals(memberid,"0")){
                holder.mEditSkill.setVisibility(View.GONE);
                holder.mTxtSkillName.setVisibility(View.VISIBLE);
                holder.mTxtSkillName.setText(skillName);

            }else{
                holder.mEditSkill.setVisibility(View.VISIBLE);
                holder.mTxtSkillName.setVisibility(View.GONE);
                holder.mEditSkill.setText(skillName);
            }
        }else{
            holder.mImageAdd.setVisibility(View.GONE);
            holder.mImageDel.setVisibility(View.VISIBLE);

            if(isEdit && !TextUtils.isEmpty(memberid) && !TextUtils.equals(memberid,"0")){
                // Locked rows get the grey delete icon and editable rows the red one, matching
                // whether deletion is allowed.
                holder.mImageDel.setImageResource(R.mipmap.pic_skill_del_grey_icon);
                holder.mEditSkill.setVisibility(View.GONE);
                holder.mTxtSkillName.setVisibility(View.VISIBLE);
                holder.mTxtSkillName.setText(skillName);
            }else{
                holder.mImageDel.setImageResource(R.mipmap.pic_skill_del_red_icon);
                holder.mEditSkill.setVisibility(View.VISIBLE);
                holder.mTxtSkillName.setVisibility(View.GONE);
                holder.mEditSkill.setText(skillName);
            }
        }

        // Hints number rows from 1, so position 0 reads "1" and position 2 reads "3"; the full
        // rebind after add or delete keeps the numbers in order.
        holder.mEditSkill.setHint(String.format("添加帮手%s（技能）",position+1));

        holder.mImageAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Limits the list to nine rows through this button: with eight rows a tap adds a
                // ninth, with nine it only shows a toast.
                if(mList.size() >= 9){
                    Global.showToast(mContext.getResources().getString(R.string.most_add_helper),mContext);
                }else {
                    // Saves typed text first, then inserts an empty row at index 1, directly under
                    // the first row; the range refresh rebinds every row so mSkillMap is refilled
                    // with the shifted positions.
                    checkoutAllSkill();
                    Map<String,String> map = new HashMap<>();
                    mList.add(1,map);
                    mSkillMap.clear();
                    notifyItemInserted(1);
                    notifyItemRangeChanged(0,mList.size());
                }
            }
        });
        holder.mImageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same locked-row test as in binding; such a row is never removed, only a reminder
                // is shown.
                if(isEdit && !TextUtils.isEmpty(memberid) && !TextUtils.equals(memberid,"0")){
                    Global.showToast(mContext.getResources().getString(R.string.skill_has_appointment_remind),mContext);
                }else {
                    checkoutAllSkill();
                    // position was captured when this row was bound; rebinding all rows afterwards
                    // gives every listener its new position.
                    mList.remove(position);
                    mSkillMap.clear();
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(0, mList.size());
                }
            }
        });
        if(isEdit){
            holder.mTxtSkillName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Global.showToast(mContext.getResources().getString(R.string.skill_has_appointment_remind),mContext);
                }
            });
        }
        // Registers the view that is actually visible for this row, so checkoutAllSkill reads the
        // read-only TextView for locked rows and the EditText otherwise.
        if(isEdit){
            if(!TextUtils.isEmpty(memberid) && !TextUtils.equals(memberid,"0")){
                mSkillMap.put(position,holder.mTxtSkillName);
            }else{
                mSkillMap.put(position,holder.mEditSkill);
            }
        }else{
            mSkillMap.put(position,holder.mEditSkill);
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView mImageAdd,mImageDel;
        public EditText mEditSkill;
        public TextView mTxtSkillName;
        public ViewHolder(View view){
            super(view);
            mImageAdd = view.findViewById(R.id.image_skill_helper_item_add);
            mImageDel = view.findViewById(R.id.image_skill_helper_item_del);
            mEditSkill = view.findViewById(R.id.edit_skill_helper_item_skill);
            mTxtSkillName = view.findViewById(R.id.tv_skill_helper_item_skill);
        }
    }
    /**
     * Writes the trimmed text of every recorded view into the "helpers_name" of the row at the
     * same position; positions must still exist in mList, which clearing mSkillMap after each add
     * and delete keeps true.
     */
    public void checkoutAllSkill(){
        Iterator iterator = mSkillMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry entry = (Map.Entry) iterator.next();
            int position = (int) entry.getKey();
            String skillName = "";
            // EditText is checked before TextView because EditText is itself a TextView; with the
            // order swapped both kinds would take the second branch.
            if(entry.getValue() instanceof EditText){
                skillName = ((EditText)entry.getValue()).getText().toString().trim();
            }else if(entry.getValue() instanceof TextView) {
                skillName = ((TextView) entry.getValue()).getText().toString().trim();
            }

            mList.get(position).put("helpers_name",skillName);

        }

    }

}
