/*
 * Lists nearby AMap points of interest by title and snippet, with a blank spacer shown above the
 * first row. The caller fills the list with setList, inserts a point right after the first entry
 * with addItem, and empties it with clearList. getView recycles rows through a ViewHolder stored
 * as the row's tag.
 */
package com.dalnoren.daling.adapter.publish;

import android.content.Context;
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

public class NearbyAddressListAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<PoiItem> mList = new ArrayList<>();
    /**
     * Holds whichever holder getView bound last; every call overwrites it.
     */
    ViewHolder viewHolder;
    /**
     * A square one seventh of the screen width.
     */
    RelativeLayout.LayoutParams lp_avatar = null;

    public NearbyAddressListAdapter(Context context) {
        this.mContext = context;
        lp_avatar = new RelativeLayout.LayoutParams(Global.screenWidth / 7, Global.screenWidth / 7);
    }

    public void setList(ArrayList<PoiItem> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public ArrayList<PoiItem> getList() {
        return this.mList;
    }

    public void addItem(PoiItem item) {
        if (mList != null) {
            // Inserts at index 1, so the entry at index 0 stays first. The list must already hold
            // at least one item, or ArrayList throws IndexOutOfBoundsException.
            mList.add(1, item);
        }
        notifyDataSetChanged();
    }

    public void clearList() {
        if (null != mList) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row gets back the views found when it was first inflated, through the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.a_nearby_address_item, null);
            viewHolder.mTxtName = convertView.findViewById(R.id.tv_nearby_address_item_name);
            viewHolder.mTxtAddress = convertView.findViewById(R.id.tv_nearby_address_item_address);
            viewHolder.mTxtKongBai = convertView.findViewById(R.id.tv_a_nearby_address_item_kongbai);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //第一项添加空白项
        if (position == 0) {
            viewHolder.mTxtKongBai.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTxtKongBai.setVisibility(View.GONE);
        }

        viewHolder.mTxtName.setText(mList.get(position).getTitle());
        viewHolder.mTxtAddress.setText(mList.get(position).getSnippet());

        return convertView;
    }

    private class ViewHolder {
        public TextView mTxtName;
        public TextView mTxtAddress;
        public TextView mTxtKongBai;
    }
}
