/*
 * Lists map points of interest, showing each item's title and snippet. Tapping a row gives the
 * hosting Activity result code 1008, with "isshow" set to true and "location" set to the current
 * city joined to the title by a middle dot, and then finishes that Activity. The click handler
 * therefore needs the constructor's Context to be an Activity. addItem inserts new items just
 * after the first entry.
 */
package com.dalnoren.daling.adapter.moments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.dalnoren.daling.R;
import com.dalnoren.daling.data.Global;

import java.util.ArrayList;

public class DynamicLocationListAdapter extends BaseAdapter {

    /**
     * setList replaces this with the caller's reference, and getList returns that same list.
     */
    ArrayList<PoiItem> mList = new ArrayList<>();
    Context mContext;
    RelativeLayout.LayoutParams lp_avatar = null;


    public DynamicLocationListAdapter(Context context) {

        this.mContext = context;
        this.lp_avatar = new RelativeLayout.LayoutParams(Global.screenWidth / 7, Global.screenWidth / 7);

    }

    public void setList(ArrayList<PoiItem> list) {

        this.mList = list;
        notifyDataSetChanged();
    }

    public ArrayList<PoiItem> getList() {

        return this.mList;
    }

    /**
     * Inserts at index 1 so the existing first entry stays on top. The list must already hold at
     * least one item, or add throws IndexOutOfBoundsException.
     */
    public void addItem(PoiItem item) {

        if (mList != null) {
            this.mList.add(1, item);
        }
        notifyDataSetChanged();
    }

    public void clearList() {

        if (mList != null) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {

        return mList.size();
    }

    @Override
    public Object getItem(int position) {

        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * A single holder field is reused as scratch storage and reassigned on every getView call.
     */
    ViewHolder viewHolder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Views are recycled through their tag. Only a newly inflated view runs the findViewById
        // lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.a_dynamic_location_item, null);
            viewHolder.mTxtName = convertView.findViewById(R.id.tv_dynamic_location_item_name);
            viewHolder.mTxtAddress = convertView.findViewById(R.id.tv_dynamic_location_item_location);
            viewHolder.mRelativeRoot = convertView.findViewById(R.id.relative_dynamic_location_item_root);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mTxtName.setText(mList.get(position).getTitle());
        viewHolder.mTxtAddress.setText(mList.get(position).getSnippet());


        viewHolder.mRelativeRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("isshow", true);
                // For example, city "Hangzhou" and title "West Lake" give "Hangzhou·West Lake".
                intent.putExtra("location", Global.locationCity + "·" + mList.get(position).getTitle());
                ((Activity) mContext).setResult(1008, intent);
                ((Activity) mContext).finish();
            }
        });

        return convertView;
    }

    private class ViewHolder {

        public RelativeLayout mRelativeRoot;
        public TextView mTxtName;
        public TextView mTxtAddress;

    }
}
