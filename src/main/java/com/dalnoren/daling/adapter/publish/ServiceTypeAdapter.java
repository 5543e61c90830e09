/*
 * Feeds a two-level expandable list from a list of maps: each group map supplies a "title" for its
 * header row and a "child" entry holding a list of maps whose "title" fills each child row. Group
 * and child rows are inflated only when no recycled view is offered, and their holders travel in
 * the view tag so reused rows skip the view lookups. Each time a header is bound, its TextView and
 * group position are passed to Global.setAtPosition on mAllGroupList. setGroupArrow later reads
 * mAllGroupList at that position to show the arrow, so a group's header must have been bound
 * before its arrow can be set.
 */
package com.dalnoren.daling.adapter.publish;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.data.Global;

import java.util.ArrayList;
import java.util.Map;

public class ServiceTypeAdapter extends BaseExpandableListAdapter{
    private Context mContext;
    /**
     * Each map is one group; its "child" value is read by casting it to ArrayList<Map<String,
     * String>>.
     */
    private ArrayList<Map<String, Object>> mList = new ArrayList<>();
    /**
     * Both holder fields only point at whichever holder was bound last; they carry no state
     * between calls.
     */
    private GroupViewHolder mGroupViewHolder;
    private ChildViewHolder mChildViewHolder;

    /**
     * Header TextViews indexed by group position, filled in getGroupView and read by
     * setGroupArrow.
     */
    private ArrayList<TextView> mAllGroupList = new ArrayList<>();

    public ServiceTypeAdapter(Context mContext){
        this.mContext = mContext;

    }
    /**
     * The caller's list is kept as given rather than copied, so later changes the caller makes
     * show up on the next refresh.
     */
    public void setList(ArrayList<Map<String, Object>> list){
        this.mList = list;
        notifyDataSetChanged();
    }
    public ArrayList<Map<String, Object>> getList(){
        return mList;

    }
    /**
     * Empties the shared list in place, so a list obtained from getList is emptied too; a refresh
     * is only requested when something was removed.
     */
    public void clearList(){
        if(mList != null && mList.size() >0){
            mList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no "child" entry reads as null and so reports zero children.
        ArrayList<Map<String, String>> cList = (ArrayList<Map<String, String>>) mList.get(groupPosition).get("child");
        return cList ==null ? 0 : cList.size() ;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((ArrayList<Map<String, String>>) mList.get(groupPosition).get("child")).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null){
            mGroupViewHolder = new GroupViewHolder();
            // Only runs for a new row; the holder is stored in the tag so the else branch can
            // fetch it back from a reused row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.a_service_type_group_item,null);
            mGroupViewHolder.mTxtGroupServiceType = convertView.findViewById(R.id.tv_service_type_group_item_title);
            convertView.setTag(mGroupViewHolder);
        }else{
            mGroupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Concatenating with an empty string turns any title object into text, so a missing title
        // shows as "null" rather than throwing.
        mGroupViewHolder.mTxtGroupServiceType.setText(""+mList.get(groupPosition).get("title"));
        Global.setAtPosition(mAllGroupList, groupPosition, mGroupViewHolder.mTxtGroupServiceType);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null){
            mChildViewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.a_service_type_child_item,null);
            mChildViewHolder.mTxtChildServiceType = convertView.findViewById(R.id.tv_service_type_child_item_title);
            convertView.setTag(mChildViewHolder);
        }else{
            mChildViewHolder = (ChildViewHolder)convertView.getTag();
        }

        // Child rows read their text from the same "child" list that getChildrenCount counts.
        ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) mList.get(groupPosition).get("child");
        Map<String, String> map = list.get(childPosition);
        mChildViewHolder.mTxtChildServiceType.setText(map.get("title"));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    /**
     * An expanded group gets pic_arrow_down and a collapsed one gets pic_arrow_up, drawn at the
     * right of the recorded header TextView.
     */
    public void setGroupArrow(ExpandableListView list, int position){
        Drawable drawable;
        if(list.isGroupExpanded(position)){
            drawable = ContextCompat.getDrawable(mContext, R.mipmap.pic_arrow_down);
        }else{
            drawable = ContextCompat.getDrawable(mContext,R.mipmap.pic_arrow_up);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first or nothing would be drawn.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        // If no header has been recorded for this position, the lookup throws; the error is
        // printed and the arrow is left unchanged.
        try{
            mAllGroupList.get(position).setCompoundDrawables(null,null,drawable,null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    class GroupViewHolder {
        public TextView mTxtGroupServiceType;
    }
    class ChildViewHolder{
        public TextView mTxtChildServiceType;
    }
}
