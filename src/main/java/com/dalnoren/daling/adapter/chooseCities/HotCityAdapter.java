package com.dalnoren.daling.adapter.chooseCities;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.bean.ChooseCityBean;
import com.dalnoren.daling.data.Global;

import java.util.List;

/**
 * Grid of hot city names; the row views are built in code.
 */
public class HotCityAdapter extends BaseAdapter {
    private Context mContext;
    private List<ChooseCityBean> mList;

    public HotCityAdapter(Context context, List<ChooseCityBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(mContext);
            int padding = Global.dipTopx(mContext, 8);
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setTextSize(14);
            textView.setTextColor(mContext.getResources().getColor(R.color.text_color_1));
        }
        textView.setText(mList.get(position).getName());
        return textView;
    }
}
