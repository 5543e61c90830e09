/*
 * Shows a single-choice list of rows, each displaying the "title" of one map, and tracks the
 * chosen row in mViewSelectMap by position. Tapping a row sets its flag alone to true, passes its
 * position and view to the registered OnItemClick listener, and rebinds every row so the check
 * image and selected state follow. setList rebuilds the flags with every position false, resetData
 * clears the selection without touching the rows, and addList appends rows without adding flags.
 */
package com.dalnoren.daling.adapter.register;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddressItemChooseAdapter extends RecyclerView.Adapter<AddressItemChooseAdapter.ViewHolder> {
    private ArrayList<Map<String, String >> mList = new ArrayList<>();
    private OnItemClick onItemClickListener;
    /**
     * Position to whether that row is the chosen one; at most one entry is true after a tap.
     */
    private HashMap<Integer,Boolean> mViewSelectMap = new HashMap<>();
    Context mContext;
    public interface OnItemClick{
        void onClick(int position, View view);
    }

    public AddressItemChooseAdapter(Context context){
        this.mContext = context;
    }
    /**
     * A null list is accepted and shows no rows; the old flags stay in that case but are never
     * read because getItemCount returns zero.
     */
    public void setList(ArrayList<Map<String, String>> mList){
        this.mList = mList;
        if(this.mList != null ){
            mViewSelectMap.clear();
            for(int i=0; i<this.mList.size(); i++){
                mViewSelectMap.put(i,false);
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Appends into the list held since setList, which is the caller's own list; the new positions
     * get no flag until the next tap.
     */
    public void addList(ArrayList<Map<String, String >> list){
        if(mList != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }
    /**
     * The flags are left as they are here; a later setList rebuilds them.
     */
    public void clearList(){
        if(mList != null){
            mList.clear();
            notifyDataSetChanged();
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.a_address_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Each map must contain "title", since toString is called on it directly.
        String name = mList.get(position).get("title").toString();
        holder.mTxtName.setText(name);
        // items added by addList have no entry yet and count as unselected
        Boolean selected = mViewSelectMap.get(position);
        if(selected != null && selected) {
            // INVISIBLE rather than GONE keeps the image's space, so row text does not shift when
            // the selection moves.
            holder.mImageSelected.setVisibility(View.VISIBLE);
            holder.view.setSelected(true);
        }else{
            holder.mImageSelected.setVisibility(View.INVISIBLE);
            holder.view.setSelected(false);
        }
       //点击事件
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rewrites a flag for every row; tapping position 2 of four rows gives {0:false,
                // 1:false, 2:true, 3:false}, which also creates flags for rows appended by
                // addList.
                for (int i = 0;i<mList.size(); i++){
                    if (position == i){
                        mViewSelectMap.put(i,true);
                    }else{
                        mViewSelectMap.put(i,false);
                    }
                }
                onItemClick(position,view);
                // A full refresh is needed because the previously chosen row, wherever it is, must
                // lose its check image.
                notifyDataSetChanged();
            }
        });
        // The row's map rides in the view tag, so a listener can read the chosen item from the
        // view it receives.
        holder.view.setTag(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView mImageSelected;
        public RelativeLayout mRelativeRoot;
        public TextView mTxtName,mTxtZimu;
        public View view;
        public ViewHolder(View view) {
            super(view);
            mImageSelected = view.findViewById(R.id.image_item_choose_selected);
            mRelativeRoot = view.findViewById(R.id.relative_item_choose_root);
            mTxtName = view.findViewById(R.id.tv_item_choose_name);
            mTxtZimu = view.findViewById(R.id.tv_item_choose_zimu);
            this.view = view;
        }
    }
    public void setOnItemClickListener(OnItemClick click){
        this.onItemClickListener = click;
    }
    /**
     * Nothing happens when no listener has been set.
     */
    private void onItemClick(int position, View view){
        if(onItemClickListener !=null){
            onItemClickListener.onClick(position,view);
        }
    }
    /**
     * Sets every flag from 0 up to the map's size to false and refreshes, clearing the selection
     * while the rows stay.
     */
    public void resetData(){
        int size = mViewSelectMap.size();
        for(int i = 0;i<size;i++){
            mViewSelectMap.put(i,false);
        }
        notifyDataSetChanged();

    }

}
